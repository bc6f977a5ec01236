// Stand-in for the directory site's HTTP API (/API/api3.php), on this machine only. It serves the
// data in data.json with real filtering, ordering and paging, keeps accounts, check-ins and
// reviews in memory while it runs, and, used as an HTTP proxy, answers the YouTube and Vimeo
// oEmbed requests for the videos in its data. It speaks HTTPS, with the localhost certificate
// beside it, and plain HTTP, for the proxy, on the same port. Usage: node server.js PORT
'use strict';
const http = require('http');
const https = require('https');
const net = require('net');
const fs = require('fs');
const path = require('path');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const accounts = data.accounts.slice();
const checkIns = [];
const reviews = [];
let bannerTurn = 0;

const MODULES = {listing: 'listings', deal: 'deals', event: 'events', classified: 'classifieds'};
const ORDERS = {
  alphabetically: ['title', 1], lastupdated: ['updated', -1], popular: ['views', -1], rating: ['rating', -1],
  startdate: ['start_date', 1], enddate: ['end_date', 1], level: ['level', 1], publicationdate: ['publication_date', -1],
  active_items: ['active_items', -1]
};

// Categories: every node of each tree by id, with its parent and subcategories.
const categoryIndex = {};
for (const [module, roots] of Object.entries(data.categories)) {
  const walk = (nodes, parent) => nodes.forEach(c => {
    categoryIndex[module + ':' + c.id] = Object.assign({}, c, {module, parent, subs: c.subs || []});
    walk(c.subs || [], c.id);
  });
  walk(roots, 0);
}
const subtree = (module, id) => {
  const c = categoryIndex[module + ':' + id];
  return c ? [c.id].concat(...c.subs.map(s => subtree(module, s.id))) : [];
};
const activeItems = (module, id) => {
  const ids = subtree(module, id);
  return data[MODULES[module]].filter(i => (i.category_ids || []).some(c => ids.includes(c))).length;
};
const categoryOut = (module, c) =>
  ({id: c.id, name: c.name, total_subs: (c.subs || []).length, active_items: activeItems(module, c.id)});

const contains = (text, term) => (text || '').toLowerCase().includes(term.toLowerCase());
const distance = (a, lat, lng) => Math.hypot(a.latitude - lat, (a.longitude - lng) * Math.cos(lat * Math.PI / 180));

function order(items, p) {
  const key = (p.order_by || '').toLowerCase();
  if (key === 'distance' && p.my_lat) {
    return items.sort((a, b) => distance(a, +p.my_lat, +p.my_lng) - distance(b, +p.my_lat, +p.my_lng));
  }
  const [field, dir] = ORDERS[key] || [];
  if (!field) return items;
  return items.sort((a, b) => {
    if (a[field] === undefined || b[field] === undefined) return (a[field] === undefined) - (b[field] === undefined);
    return (a[field] < b[field] ? -1 : a[field] > b[field] ? 1 : 0) * dir;
  });
}

function page(items, p) {
  const perPage = Math.max(1, parseInt(p.limit, 10) || 5);
  const pageNo = Math.max(1, parseInt(p.page, 10) || 1);
  return {
    success: true, total_results: items.length, results_per_page: perPage,
    total_pages: Math.ceil(items.length / perPage), results: items.slice((pageNo - 1) * perPage, pageNo * perPage)
  };
}

function moduleOut(module, item) {
  const out = Object.assign({}, item, {
    categories: (item.category_ids || []).map(id => categoryOut(module, categoryIndex[module + ':' + id]))
  });
  if (module === 'deal') out.listing = data.listings.find(l => l.id === item.listing_id);
  if (module === 'listing') out.deals = data.deals.filter(d => d.listing_id === item.id);
  return out;
}

function searchModules(module, p) {
  let items = data[MODULES[module]];
  if (p.id) items = items.filter(i => i.id === +p.id);
  if (p.keyword) items = items.filter(i => contains(i.title, p.keyword) || contains(i.description, p.keyword));
  if (p.where && p.search_by === 'keyword_where') {
    items = items.filter(i => contains(i.location_information, p.where) || contains(i.location_name, p.where));
  }
  if (p.category_id && +p.category_id) {
    const ids = subtree(module, +p.category_id);
    items = items.filter(i => (i.category_ids || []).some(c => ids.includes(c)));
  }
  if (p.search_by === 'map' && p.sw_lat) {
    items = items.filter(i => i.latitude >= +p.sw_lat && i.latitude <= +p.ne_lat
      && i.longitude >= +p.sw_lng && i.longitude <= +p.ne_lng);
  }
  if (p.featured === '1') items = items.filter(i => i.featured);
  if (p.date) items = items.filter(i => i.start_date <= p.date && p.date <= (i.end_date || i.start_date));
  return page(order(items.map(i => moduleOut(module, i)), p), p);
}

function fail(message) {
  return {success: false, message, total_results: 0, results_per_page: 0, total_pages: 0, results: []};
}

const publicAccount = a => ({id: a.id, name: a.name, email: a.email});
const validEmail = e => /^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(e || '');

function posted(list, p, fields, check, anonymous) {
  const account = accounts.find(a => a.id === +p.account_id) || (anonymous && {id: 0, name: 'Anonymous'});
  if (!account) return fail('Log in first.');
  const error = check();
  if (error) return fail(error);
  const entry = Object.assign({module: p.module, id: +p.id, account_id: account.id, name: account.name,
    added: new Date().toISOString().slice(0, 10)}, fields);
  list.unshift(entry);
  return Object.assign(page([entry], {}), {message: 'Thank you, it has been posted.'});
}

function api(p, isPost) {
  if (p.key !== data.api_key) return fail('Invalid API key.');
  const resource = p.resource || '';
  if (MODULES[resource]) return searchModules(resource, p);
  if (resource === 'article') return page(order(data.articles.filter(a => !p.id || a.id === +p.id), p), p);
  if (resource.endsWith('_category')) {
    const module = resource.slice(0, -'_category'.length);
    const parent = +p.category_id || 0;
    const nodes = Object.values(categoryIndex).filter(c => c.module === module && c.parent === parent);
    return page(order(nodes.map(c => categoryOut(module, c)), p), p);
  }
  switch (resource) {
    case 'configuration':
      return page([data.configuration], p);
    case 'custom_page':
      return page(data.custom_pages.filter(c => c.id === +p.id), p);
    case 'banner':
      return page([data.banners[bannerTurn++ % data.banners.length]], p);
    case 'check_in':
      if (isPost) {
        return posted(checkIns, p, {quick_tip: p.quick_tip}, () =>
          !p.quick_tip || p.quick_tip.length >= 150 ? 'A quick tip has 1 to 149 characters.' : null);
      }
      return page(checkIns.filter(c => c.module === p.module && c.id === +p.id), p);
    case 'review':
      if (isPost) {
        return posted(reviews, p, {rating: +p.rating, title: p.title, text: p.text}, () =>
          !(+p.rating >= 1 && +p.rating <= 5) || !p.title || !p.text ? 'Give a rating of 1 to 5, a title and a text.' : null,
          true);
      }
      return page(reviews.filter(r => r.module === p.module && r.id === +p.id), p);
    case 'login': {
      if (p.facebook_uid) {
        let account = accounts.find(a => a.facebook_uid === p.facebook_uid || a.email === p.email);
        if (!account) {
          account = {id: accounts.length + 1, name: (p.first_name + ' ' + p.last_name).trim(), email: p.email};
          accounts.push(account);
        }
        account.facebook_uid = p.facebook_uid;
        return page([publicAccount(account)], p);
      }
      const account = accounts.find(a => a.email === p.email && a.password === p.password);
      return account ? page([publicAccount(account)], p) : fail('Wrong e-mail or password.');
    }
    case 'sign_up': {
      if (!validEmail(p.email)) return fail('Enter a valid e-mail address.');
      if (accounts.some(a => a.email === p.email)) return fail('This e-mail is already in use.');
      if (!p.password || p.password !== p.retype_password) return fail('The passwords do not match.');
      const account = {id: accounts.length + 1, name: ((p.first_name || '') + ' ' + (p.last_name || '')).trim(),
        email: p.email, password: p.password};
      accounts.push(account);
      return page([publicAccount(account)], p);
    }
    case 'recover_password':
      return accounts.some(a => a.email === p.email)
        ? Object.assign(page([], p), {message: 'We sent you an e-mail to reset your password.'})
        : fail('No account uses this e-mail.');
    default:
      return fail('Unknown resource: ' + resource);
  }
}

// As a proxy: the oEmbed answers of the videos in data.json; nothing else leaves the machine.
function oembed(target) {
  let key = null;
  if (target.hostname === 'www.youtube.com' && target.pathname === '/oembed') {
    key = 'youtube:' + new URL(target.searchParams.get('url') || 'http://x/').searchParams.get('v');
  } else if (target.hostname === 'vimeo.com' && target.pathname === '/api/oembed.json') {
    key = 'vimeo:' + (target.searchParams.get('url') || '').split('/').pop();
  }
  return key && data.videos[key];
}

function handle(req, res) {
  let body = '';
  req.on('data', chunk => body += chunk);
  req.on('end', () => {
    const absolute = /^https?:\/\//.test(req.url);
    const target = new URL(req.url, 'http://localhost');
    let status = 200, answer;
    if (absolute && target.hostname !== 'localhost') {
      answer = oembed(target);
      if (!answer) { status = 404; answer = {error: 'not served here'}; }
    } else if (target.pathname === '/API/api3.php') {
      const p = Object.fromEntries(target.searchParams);
      if (req.method === 'POST') Object.assign(p, Object.fromEntries(new URLSearchParams(body)));
      answer = api(p, req.method === 'POST');
    } else {
      status = 404; answer = {error: 'not found'};
    }
    res.writeHead(status, {'Content-Type': 'application/json; charset=utf-8'});
    res.end(JSON.stringify(answer));
  });
}

const plain = http.createServer(handle);
const secure = https.createServer({
  key: fs.readFileSync(path.join(__dirname, 'key.pem')), cert: fs.readFileSync(path.join(__dirname, 'cert.pem'))
}, handle);
// A TLS connection opens with a handshake record (22); anything else is plain HTTP.
net.createServer(socket => socket.once('data', first => {
  socket.pause();
  socket.unshift(first);
  (first[0] === 22 ? secure : plain).emit('connection', socket);
  process.nextTick(() => socket.resume());
})).listen(+process.argv[2], '127.0.0.1', function () {
  console.log('directory-api listening on ' + this.address().port);
});
